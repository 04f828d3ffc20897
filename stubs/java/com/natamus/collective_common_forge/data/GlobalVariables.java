// Stand-in for the library's GlobalVariables for forge: the same as the Fabric one.
package com.natamus.collective_common_forge.data;

public class GlobalVariables extends com.natamus.collective_common_fabric.data.GlobalVariables {
}
