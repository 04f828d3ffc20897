// Stand-in for the library's DuskConfig for neoforge: the same as the Fabric one.
package com.natamus.collective_common_neoforge.config;

public abstract class DuskConfig extends com.natamus.collective_common_fabric.config.DuskConfig {
}
