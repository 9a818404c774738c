/*
 * Builds tile image URLs for a Google Maps tile overlay from the map ID and access token given at
 * construction. The map calls getTileUrl for each 256 by 256 pixel tile it needs, and returns null
 * instead of throwing if the URL cannot be formed.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class MapboxTileProvider extends UrlTileProvider {
	private static final String URL_FORMAT = "%s://api.tiles.mapbox.com/v4/%s/%d/%d/%d.png?access_token=%s";
	private String mapId;
	private String accessToken;
	private boolean useHttps;
	public final String tag = getClass().getCanonicalName();

	public MapboxTileProvider(String mapboxMapID, String mapboxAccessToken) {
		this(mapboxMapID, mapboxAccessToken, false);
	}

	public MapboxTileProvider(String mapboxMapID,
			String mapboxAccessToken, boolean useHttps) {
		super(256, 256);
		this.useHttps = useHttps;
		mapId = mapboxMapID;
		accessToken = mapboxAccessToken;
	}

	@Override
	public URL getTileUrl(int x, int y, int z) {
		try {
			String scheme = useHttps ? "https" : "http";
			// Arguments fill the format in the order scheme, map ID, z, x, y, token, so zoom 3, x
			// 5, y 2 gives the path v4/<map ID>/3/5/2.png.
			String url = String.format(URL_FORMAT, scheme, mapId,
					z, x, y, accessToken);
			// the access token is kept out of the log
			Log.d(tag, String.format(URL_FORMAT, scheme, mapId,
					z, x, y, "<hidden>"));
			return new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
