// Stand-in for the library's MessageFunctions for forge: the same as the Fabric one.
package com.natamus.collective_common_forge.functions;

public class MessageFunctions extends com.natamus.collective_common_fabric.functions.MessageFunctions {
}
