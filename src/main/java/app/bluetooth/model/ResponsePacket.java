/*
 * Bundles a name, payload bytes and connection index, which only the three-argument constructor
 * sets. The empty constructor leaves them null, null and 0.
 */
package app.bluetooth.model;

public class ResponsePacket {
    String name;
    byte[] payload;
    int connectIndex;

    public ResponsePacket() {
    }

    public ResponsePacket(String name, byte[] payload, int connectIndex) {
        this.name = name;
        this.payload = payload;
        this.connectIndex = connectIndex;
    }

    public String getName() {
        return name;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getConnectIndex() {
        return connectIndex;
    }
}
