/*
 * Mutable pair of a session and a peer, with no logic.
 */
package com.lenovo.anyshare;

class ShareSessionHolder {
    SessionInfo session;
    PeerInfo peer;
}
