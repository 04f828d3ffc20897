package com.cybeza.biomespawnpoint.util;

/**
 * Empty placeholder class without any logic.
 */
public class Placeholder {
}
