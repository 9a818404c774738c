/*
 * Holds one online map layer's name, access token, map ID and row ID as public fields with
 * matching getters and setters.
 */
package unnamed;

import java.io.Serializable;

public class OnlineMapInfo implements Serializable {
	public String mapName;
	public String accessToken;
	public String mapId;
	public int id;

	// constructor
	public OnlineMapInfo() {
	}

	/**
	 * The ID stays at 0 here. OnlineMapDatabase fills it with setId when reading rows, and
	 * insertMap does not use it.
	 */
	public OnlineMapInfo(String mapName, String accessToken, String mapId) {
		this.mapName = mapName;
		this.accessToken = accessToken;
		this.mapId = mapId;
	}
	
	// getter and setter
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setMapName(String mapName) {
		this.mapName= mapName;
	}

	public String getMapName() {
		return mapName;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setMapId(String mapId) {
		this.mapId = mapId;
	}

	public String getMapId() {
		return mapId;
	}
}
