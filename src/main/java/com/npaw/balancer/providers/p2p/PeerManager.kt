/*
 * Keeps track of which segment ids a remote peer has advertised, and sends data, bandwidth-test
 * and text messages to that peer over its connection. Every outgoing payload is framed by a 4-byte
 * prefix: type byte, two data-source id bytes, then this side's protocol version. The segment set
 * is either replaced whole, by setRemoteKeys or resetRemoteKeys, or grown one id at a time by
 * addSegment, which trims it to a storage limit. The counters and the last-message time are only
 * changed by the segment updates and addTimeout.
 */
package com.npaw.balancer.providers.p2p

import com.npaw.balancer.models.p2p.DataSourceId
import com.npaw.balancer.models.p2p.DataType
import com.npaw.balancer.utils.extensions.balancer
import com.npaw.p2p.webrtc.PeerConnection
import com.npaw.shared.extensions.Log
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.Collections

internal open class PeerManager(private val peer: PeerConnection) {
    private val currentProtocolVersion: Byte = 1
    var peerProtocolVersion: Byte = 1
    var timedOutSegments: Long = 0
    var segmentMessages: Long = 0
    /**
     * Wrapped for synchronized single calls, and reassigned rather than cleared, so a reset swaps
     * in a fresh empty set.
     */
    private var segmentIdsSet = Collections
        .synchronizedSet(mutableSetOf<String>())

    val peerId: String?
        get() = peer.id

    /**
     * Refreshed by both setRemoteKeys and addSegment, so it reflects the latest segment update of
     * either kind.
     */
    var lastSegmentMessage: Long = System.currentTimeMillis()
    fun hasSegment(segmentId: String): Boolean {
        return segmentIdsSet.contains(segmentId)
    }

    fun resetRemoteKeys() {
        segmentIdsSet = Collections.synchronizedSet(HashSet())
    }

    fun segmentIdsSize(): Int {
        return segmentIdsSet.size
    }

    fun addTimeout() {
        timedOutSegments++
    }

    fun setRemoteKeys(segmentIds: MutableSet<String>) {
        segmentMessages++
        lastSegmentMessage = System.currentTimeMillis()
        // Wraps the caller's set rather than copying it, so later changes the caller makes to that
        // set show through here.
        segmentIdsSet = Collections.synchronizedSet(segmentIds)
    }

    fun sendData(id: DataSourceId, data: ByteArray) {
        val prefix = createPrefix(DataType.DATA, id)

        send(prefix, data, true)
    }

    fun sendBandwidthTest(randomData: ByteArray) {
        val prefix = createPrefix(DataType.BANDWIDTH_TEST)

        send(prefix, randomData, true)
    }

    fun addSegment(segmentId: String, storageSize: Int) {
        segmentMessages++

        lastSegmentMessage = System.currentTimeMillis()
        // Adding an id already present leaves the size unchanged, but the message counter and
        // timestamp still advance.
        segmentIdsSet.add(segmentId)

        // Removes entries in the set's iteration order until the size fits; e.g. with storageSize
        // 3 and four ids held, one removal runs, leaving three.
        if (segmentIdsSet.size > storageSize) {
            val iterator = segmentIdsSet.iterator()
            while (iterator.hasNext() && segmentIdsSet.size > storageSize) {
                iterator.next()
                iterator.remove()
            }
        }
    }

    private fun send(prefix: ByteArray, data: ByteArray, isBinary: Boolean) {
        require(prefix.size == 4) { "prefix has a fixed size of 4" }

        // The buffer holds exactly the prefix followed by the payload; e.g. a 100-byte segment
        // becomes a 104-byte message.
        val message = ByteBuffer.allocate(prefix.size + data.size)
            .put(prefix)
            .put(data)

        // After the puts the position sits at the end; rewinding makes the whole message readable
        // by the connection.
        message.position(0)

        peer.send(message, isBinary)
    }

    fun sendMessage(message: String) {
        // Text messages are dropped silently when the peer is not connected, unlike data and
        // bandwidth-test sends, which do not check.
        if (!peer.isConnected()) {
            return
        }
        val prefix = createPrefix(DataType.MESSAGE)
        val buffer = message.toByteArray(Charset.defaultCharset())

        send(prefix, buffer, false)

        Log.balancer.debug("PeerMessage: ${peer.id} - sent: $message")
    }

    private fun createPrefix(
        dataType: DataType,
        dataSourceId: DataSourceId? = null
    ): ByteArray {
        return ByteArray(4).also {
            it[0] = dataType.byteValue()
            // Without a data source id, bytes 1 and 2 stay zero.
            if (dataSourceId != null) {
                it[1] = dataSourceId.toByteArray()[0]
                it[2] = dataSourceId.toByteArray()[1]
            }
            // Always this side's version, not peerProtocolVersion.
            it[3] = currentProtocolVersion
        }
    }

    fun closeConnection() {
        Log.balancer.debug("PeerManager: closeConnection() from banning ${peer.id}")
        // The advertised ids are cleared before the connection closes, so hasSegment returns false
        // for this peer afterwards.
        resetRemoteKeys()
        peer.close()
    }
}
