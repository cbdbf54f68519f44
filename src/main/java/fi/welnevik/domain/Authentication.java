/*
 * Holds the authentication flag and the kicked client ids, split once so isStreamKicked can
 * compare ids exactly.
 */
package fi.welnevik.domain;

public class Authentication {
	private boolean authenticated;
	private String[] kickedClientIds;

	// kickedClientIds is a comma-separated list of client ids, or null.
	public Authentication(boolean authenticated, String kickedClientIds) {
		this.authenticated = authenticated;
		// split does not trim, so "a, b" gives "a" and " b", and " b" does not match "b"; an empty
		// string gives one empty entry.
		this.kickedClientIds = kickedClientIds != null ? kickedClientIds.split(",") : null;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

    public boolean isStreamKicked(String clientId){
        if (kickedClientIds != null){
            for(String kickedId : kickedClientIds){
                if (kickedId != null && kickedId.equals(clientId)){
                    return true;
                }
            }
        }
        return false;
    }
}
