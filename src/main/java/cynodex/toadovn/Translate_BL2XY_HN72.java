/*
 * Projects a latitude and longitude to northing and easting with the same transverse Mercator
 * series as Translate_BL2XY. It works on a fixed ellipsoid (a 6378245, b 6356863), with no datum
 * shift and no final scale factor. The work runs in the constructor, and results sit in the public
 * fields.
 */
package cynodex.toadovn;

import android.app.Activity;

public class Translate_BL2XY_HN72 extends Activity
{
    public Double latitude;
    public Double longitude;
    public Double semiMajorAxis;
    public Double semiMinorAxis;
    public Double centralMeridian;
    public Double northing;
    public Double easting;

    public Translate_BL2XY_HN72(Double lat, Double lon, Double centralMer) //constructor
    {
        super();
        // Latitude goes straight into the trigonometry below, so it must be in radians. Longitude
        // and the central meridian are in degrees and are converted in deltaLong.
        latitude =(lat);
        longitude = (lon);
        semiMajorAxis = (6378245.000);
        semiMinorAxis = (6356863.000);
        centralMeridian = (centralMer);

        Double TuSoE = (Math.pow(semiMajorAxis, 2) - Math.pow(semiMinorAxis, 2));
        Double MauSoE = Math.pow(semiMajorAxis, 2);
        Double eccentricity = Math.sqrt(TuSoE/MauSoE);

        Double TuSo2de = (Math.pow(semiMajorAxis, 2) - Math.pow(semiMinorAxis, 2));
        Double MauSo2de = Math.pow(semiMinorAxis, 2);
        Double secondEccentricity = Math.sqrt(TuSo2de/MauSo2de);

        // For example, lon 106 with central meridian 105 gives 1°, about 0.017453 rad.
        Double deltaLong = ((this.longitude - centralMeridian)*Math.PI)/180;
        Double meridianArc = semiMajorAxis * (1 - Math.pow(eccentricity, 2));
        Double sNum = Math.pow(eccentricity, 2) * 3 * meridianArc / 2;
        Double term5 = Math.pow(eccentricity, 2) * 5 * sNum / 4;
        Double term7 = Math.pow(eccentricity, 2) * 7 * term5 / 6;
        Double term9 = Math.pow(eccentricity, 2) * 9 * term7 / 8;
        Double a0 = meridianArc + sNum / 2 + 3 * term5 / 8 + 5 * term7 / 16 + 35 * term9 / 128;
        Double a2 = sNum / 2 + term5 / 2 + 15 * term7 / 32 + 7 * term9 / 16;
        Double a4 = term5 / 8 + 3 * term7 / 16 + 7 * term9 / 32;
        Double a6 = term7 / 32 + term9 / 16;
        Double a8 = term9 / 128;
        meridianArc = a0 * latitude - a2 / 2 * Math.sin(2 * latitude) +
                a4 / 4 * Math.sin(4 * latitude) - a6 / 6 * Math.sin(latitude * 6) +
                a8 / 8 * Math.sin(latitude * 8);
        Double V = semiMajorAxis / Math.sqrt((1 - Math.pow(eccentricity, 2) * Math.pow(Math.sin(
                latitude), 2)));
        Double eta = secondEccentricity * Math.cos(latitude);
        // Second-order northing coefficient, the role term5 plays in Translate_BL2XY.
        Double term1 = V * Math.sin(latitude) * Math.cos(latitude) / 2;

        term7 = 1.0 / 24 * V * Math.sin(latitude) * Math.pow(Math.cos(latitude), 3) *
                (5 - Math.pow(Math.tan(latitude), 2) +
                        9 * Math.pow(eta, 2) + 4 * Math.pow(eta, 4));
        Double T3 = 1.0 / 6 * V * Math.pow(Math.cos(latitude), 3) *
                (1 - Math.pow(Math.tan(latitude), 2) + Math.pow(eta, 2));

        this.northing = meridianArc + term1 * Math.pow(deltaLong, 2) + term7 * Math.pow(deltaLong, 4);
        // 500000 is the false easting; with deltaLong 0 the point lies on the central meridian and
        // easting is exactly 500000.
        this.easting = 500000 + V * Math.cos(latitude) * (deltaLong) + T3 * Math.pow(deltaLong, 3);
    }//constructor
}
