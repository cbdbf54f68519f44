// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.media3.exoplayer

import android.media.MediaDrm

/** Names of the MediaDrm HDCP levels, for error reports. */
enum class HDCPLevelCodes(val level: Int) {
    HDCP_LEVEL_UNKNOWN(MediaDrm.HDCP_LEVEL_UNKNOWN),
    HDCP_NONE(MediaDrm.HDCP_NONE),
    HDCP_V1(MediaDrm.HDCP_V1),
    HDCP_V2(MediaDrm.HDCP_V2),
    HDCP_V2_1(MediaDrm.HDCP_V2_1),
    HDCP_V2_2(MediaDrm.HDCP_V2_2),
    HDCP_V2_3(MediaDrm.HDCP_V2_3),
    HDCP_NO_DIGITAL_OUTPUT(MediaDrm.HDCP_NO_DIGITAL_OUTPUT),
}
