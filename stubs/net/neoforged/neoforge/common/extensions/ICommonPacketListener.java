// Stand-in for NeoForge's ICommonPacketListener.
package net.neoforged.neoforge.common.extensions;

import net.neoforged.neoforge.network.connection.ConnectionType;

public interface ICommonPacketListener {

    ConnectionType getConnectionType();
}
