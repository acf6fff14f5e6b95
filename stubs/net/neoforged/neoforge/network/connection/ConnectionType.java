// Stand-in for NeoForge's ConnectionType.
package net.neoforged.neoforge.network.connection;

public enum ConnectionType {
    OTHER,
    NEOFORGE
}
