// Stand-in for the library's DuskConfig for forge: the same as the Fabric one.
package com.natamus.collective_common_forge.config;

public abstract class DuskConfig extends com.natamus.collective_common_fabric.config.DuskConfig {
}
