// Stand-in for the library's GlobalVariables: a random shared by its users.
package com.natamus.collective_common_fabric.data;

import java.util.Random;

public class GlobalVariables {
    public static Random random = new Random();
}
