/*
 * Converts a latitude, longitude and height on one ellipsoid into projected northing and easting,
 * all inside the constructor. The point goes to 3D Cartesian coordinates, through a
 * seven-parameter shift with small-angle rotations in arc-seconds and a scale multiplier, and back
 * to latitude by iteration. The shifted latitude and longitude then feed a transverse Mercator
 * series with a 500000 false easting. Results are read from the public fields afterwards, and
 * latitude and longitude are overwritten with the shifted values. Input angles are in degrees.
 */
package cynodex.toadovn;

import android.app.Activity;

public class Translate_BL2XY extends Activity
{
    public Double latitude;
    public Double longitude;
    public Double height;
    public Double semiMajorAxis;
    public Double semiMinorAxis;
    public Double centralMeridian;
    public Double deltaX;
    public Double deltaY;
    public Double deltaZ;
    public Double rotationX;
    public Double rotationY;
    public Double rotationZ;
    public Double scaleFactor;
    public Integer zone;
    public Double northing;
    public Double easting;
    public Translate_BL2XY(Double latitude, Double longitude, Double height, Double semiMajorAxis, Double semiMinorAxis, Double centralMeridian, Double deltaX, Double deltaY, Double deltaZ, Double rotationX, Double rotationY, Double rotationZ, Double scaleFactor, Integer zone) //constructor
    {
        super();
        this.latitude = latitude;
        this.longitude = longitude;
        this.height = height;
        this.semiMajorAxis = semiMajorAxis;
        this.semiMinorAxis = semiMinorAxis;
        this.centralMeridian = centralMeridian;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.deltaZ = deltaZ;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.rotationZ = rotationZ;
        this.scaleFactor = scaleFactor;
        this.zone = zone;
        // First eccentricity squared is (a²−b²)/a² and second is (a²−b²)/b²; both are
        // square-rooted here and squared again where used.
        Double TuSoE = (Math.pow(semiMajorAxis, 2) - Math.pow(semiMinorAxis, 2));
        Double MauSoE = Math.pow(semiMajorAxis, 2);
        Double eccentricity = Math.sqrt(TuSoE/MauSoE);
        Double TuSo2de = (Math.pow(semiMajorAxis, 2) - Math.pow(semiMinorAxis, 2));
        Double MauSo2de = Math.pow(semiMinorAxis, 2);
        Double secondEccentricity = Math.sqrt(TuSo2de/MauSo2de);
        // Prime vertical radius of curvature at the input latitude, which is converted from
        // degrees.
        Double radiusOfCurvature = semiMajorAxis/ (Math.sqrt(1- Math.pow(eccentricity, 2)* Math.pow(Math.sin(latitude * Math.PI/180), 2)));
        Double meridianArc;
        Double X = (radiusOfCurvature + height) * Math.cos(latitude * Math.PI / 180) * Math.cos(longitude * Math.PI / 180);  //đổi tọa độ từ kinh độ, vĩ độ, độ cao thành tọa độ 3 chiều
        Double Y = (radiusOfCurvature + height) * Math.cos(latitude * Math.PI / 180) * Math.sin(longitude * Math.PI / 180);
        Double Z = ((1 - Math.pow(eccentricity, 2)) * radiusOfCurvature + height) * Math.sin(latitude * Math.PI / 180);
        Double totalX;
        Double totalY;
        Double totalZ;
        Double sNum;

        // Each rotation in arc-seconds becomes radians via /3600 and π/180, so 1 second is about
        // 4.848e-6 rad. The small-angle rotation is applied, the result is multiplied by
        // scaleFactor, and the translation is added.
        totalX = this.deltaX + (X +  (rotationZ/3600 * Math.PI/180) * Y - (rotationY/3600 * Math.PI/180) * Z) * scaleFactor;
        totalY = this.deltaY + (-(rotationZ/3600 * Math.PI/180) * X + Y + (rotationX/3600 * Math.PI/180) * Z) * scaleFactor;
        totalZ = this.deltaZ + ((rotationY/3600 * Math.PI/180) * X - (rotationX/3600 * Math.PI/180) * Y + Z) * scaleFactor;

        //đổi tọa độ 3 chiều thành kinh độ, vỹ độ và độ cao
        Double longRad = Math.atan(totalY/totalX);
        this.longitude = (180 + ((longRad*180)/Math.PI));
        // The input latitude, now in radians, is the starting guess. Each pass recomputes the
        // radius and the latitude until successive values differ by at most 1e-12 rad or 200
        // passes have run. latInit starts at 0, so the first difference is the whole latitude.
        latitude = latitude*Math.PI/180;
        Double latInit = 0.0;
        Double epsilon = Math.pow(10, -12);
        Double diff = 1.0;
        Integer count = 0;
        while((count < 200) && (diff > epsilon)){
            count = count + 1;
            radiusOfCurvature = semiMajorAxis/Math.sqrt(1-Math.pow(eccentricity, 2)*Math.pow(Math.sin(latitude), 2));
            latitude = Math.atan((totalZ + Math.pow(eccentricity, 2)*radiusOfCurvature* Math.sin(latitude))/(Math.sqrt((Math.pow(totalX, 2) + Math.pow(totalY, 2)))));
            diff = Math.abs(latitude - latInit);
            latInit = latitude;
        }
        // From here this.latitude holds radians, while this.longitude holds degrees.
        this.latitude = latitude;
        Double h = (totalZ/Math.sin(latitude*Math.PI/180) - radiusOfCurvature  * (1-Math.pow(eccentricity, 2)));

        //đổi tọa độ từ kinh độ và vỹ độ sang tọa độ X, Y phẳng
        Double deltaLong = ((this.longitude - this.centralMeridian)*Math.PI)/180;
        // meridianArc first holds a(1−e²) as the base of the series. Each later term multiplies
        // the previous one by e² and a growing ratio, and a0 to a8 are the coefficients of the
        // meridian arc expansion.
        meridianArc = semiMajorAxis * (1 - Math.pow(eccentricity, 2));
        sNum = Math.pow(eccentricity, 2) * 3 * meridianArc / 2;
        Double term5 = Math.pow(eccentricity, 2) * 5 * sNum / 4;
        Double term7 = Math.pow(eccentricity, 2) * 7 * term5 / 6;
        Double term9 = Math.pow(eccentricity, 2) * 9 * term7 / 8;
        Double a0 = meridianArc + sNum / 2 + 3 * term5 / 8 + 5 * term7 / 16 + 35 * term9 / 128;
        Double a2 = sNum / 2 + term5 / 2 + 15 * term7 / 32 + 7 * term9 / 16;
        Double a4 = term5 / 8 + 3 * term7 / 16 + 7 * term9 / 32;
        Double a6 = term7 / 32 + term9 / 16;
        Double a8 = term9 / 128;
        // Distance along the meridian from the equator to the latitude in radians.
        meridianArc = a0 * latitude - a2 / 2 * Math.sin(2 * latitude) +
                a4 / 4 * Math.sin(4 * latitude) - a6 / 6 * Math.sin(latitude * 6) +
                a8 / 8 * Math.sin(latitude * 8);
        Double V = semiMajorAxis / Math.sqrt((1 - Math.pow(eccentricity, 2) * Math.pow(Math.sin(
                latitude), 2)));
        Double eta = secondEccentricity * Math.cos(latitude);
        term5 = V * Math.sin(latitude) * Math.cos(latitude) / 2;
        term7 = 1.0 / 24 * V * Math.sin(latitude) * Math.pow(Math.cos(latitude), 3) *
                (5 - Math.pow(Math.tan(latitude), 2) +
                        9 * Math.pow(eta, 2) + 4 * Math.pow(eta, 4));
        Double T3 = 1.0 / 6 * V * Math.pow(Math.cos(latitude), 3) *
                (1 - Math.pow(Math.tan(latitude), 2) + Math.pow(eta, 2));

        // Series in powers of deltaLong: even powers build the northing, and odd powers build the
        // easting, which is offset by 500000.
        northing = meridianArc + term5 * Math.pow(deltaLong, 2) + term7 * Math.pow(deltaLong, 4);
        easting = V * Math.cos(latitude) * (deltaLong) + 500000 + T3 * Math.pow(deltaLong, 3);
        Double averageScaleFactor;

        // Zone 3 uses 0.9999 and any other value uses 0.9996. The scale applies to the distance
        // from the false easting, so a raw easting of 600000 in zone 3 becomes 0.9999 × 100000 +
        // 500000 = 599990.
        if(this.zone == 3){
            averageScaleFactor = 0.9999;
        }
        else {
            averageScaleFactor = 0.9996;
        }
        this.northing = averageScaleFactor *(this.northing);
        this.easting = averageScaleFactor *(easting- 500000) + 500000;
    }//constructor

}
