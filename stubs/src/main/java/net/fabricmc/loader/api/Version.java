// Stand-in for the Fabric Loader (not served): a mod's version as written.
package net.fabricmc.loader.api;

/**
 * Unlike the Fabric Loader's Version, not Comparable.
 */
public interface Version {
    String getFriendlyString();
}
