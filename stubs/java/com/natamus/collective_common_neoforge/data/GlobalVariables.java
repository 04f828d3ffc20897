// Stand-in for the library's GlobalVariables for neoforge: the same as the Fabric one.
package com.natamus.collective_common_neoforge.data;

public class GlobalVariables extends com.natamus.collective_common_fabric.data.GlobalVariables {
}
