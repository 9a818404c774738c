/*
 * Takes a transverse Mercator grid position on a caller-given ellipsoid and ends with latitude and
 * longitude in degrees on a second datum, all inside the constructor. It first inverts the
 * projection with the same series as GaussKrugerInverse, but with the caller's axes and a
 * zone-dependent central scale. It then places the geodetic point at zero height in earth-centred
 * X, Y, Z and moves it with a seven-parameter similarity transform of three shifts, three small
 * rotations and one scale. Finally, an iteration recovers latitude from the moved coordinates, and
 * the results are left in the public latitude and longitude fields.
 */
package unnamed;

public class UtmDatumConverter {
    public Double northing;
    public Double eastingOffset;
    public Double longitude;
    public Double latitude;
    public Double meridianConvergence;
    public Double semiMajorAxis;
    public Double semiMinorAxis;
    public Double centralMeridian;
    public Double translationX;
    public Double translationY;
    public Double translationZ;
    public Double rotationX;
    public Double rotationY;
    public Double rotationZ;
    public Double scaleFactor;
    public Integer zoneWidth;
    /**
     * Translations share the units of the axes because they are added to X, Y and Z built from
     * them. Rotations are read as arc-seconds. scaleFactor multiplies directly, so 1 means no size
     * change.
     */
    public UtmDatumConverter(Double northing, Double easting, Double semiMajorAxis,
                             Double semiMinorAxis, Double centralMeridian, Double translationX,
                             Double translationY, Double translationZ, Double rotationX,
                             Double rotationY, Double rotationZ, Double scaleFactor,
                             Integer zoneWidth) {
        // northing feeds the footprint-latitude step as the distance along the meridian.
        // eastingOffset is used as the distance from the central meridian.
        this.northing = northing;
        // 500000m false easting construct.
        this.eastingOffset = easting - 500000;
        this.semiMajorAxis = semiMajorAxis;
        this.semiMinorAxis = semiMinorAxis;
        this.centralMeridian = centralMeridian;
        this.translationX = translationX;
        this.translationY = translationY;
        this.translationZ = translationZ;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.rotationZ = rotationZ;
        this.scaleFactor = scaleFactor;
        this.zoneWidth = zoneWidth;

        //Compute constants.
        Double ee1 = Math.sqrt((Math.pow(this.semiMajorAxis, 2) - Math.pow(this.semiMinorAxis, 2))
                /Math.pow(this.semiMajorAxis, 2));
        // zoneWidth 3 gives a central scale of 0.9999, and any other width, 6 included, gives
        // 0.9996. A null zoneWidth fails with NullPointerException when it is unboxed for this
        // comparison.
        Double kk0;
        if (this.zoneWidth == 3) {
            kk0 = 0.9999;
        } else {
            kk0 = 0.9996;
        }
        Double A0bar = Math.pow(ee1, 2)*0.75 + 1 + Math.pow(ee1, 4)*0.703125 + Math.pow(ee1, 6)*0.68359375
                + Math.pow(ee1, 8)*0.67291259765625;
        Double B0bar = 0.5*(0.75*Math.pow(ee1, 2) + 0.703125*Math.pow(ee1, 4)
                + 0.68359375*Math.pow(ee1, 6) + 0.67291259765625*Math.pow(ee1, 8));
        Double C0bar = (0.984375*Math.pow(ee1, 4) + 2.1640625*Math.pow(ee1, 6)
                + 3.55792236328125*Math.pow(ee1, 8))*(-1.0/3.0);
        Double D0bar = (1.0/3.0)*(1.1796875*Math.pow(ee1, 6) + 3.55792236328125*Math.pow(ee1, 8));
        Double E0bar = (-1.0/3.0)*(1.60693359375*Math.pow(ee1, 8));

        //Compute footprint latitude.
        Double fi1 = this.northing/(kk0*this.semiMajorAxis*A0bar
                *(1 - Math.pow(ee1, 2)));
        // Unlike GaussKrugerInverse, fi1 also divides by kk0, so with 0.9996 the northing is read
        // as about 0.04% longer along the meridian.
        Double fi0 = fi1 + Math.sin(2*fi1)*(B0bar + C0bar*Math.pow((Math.sin(fi1)),2)
                + D0bar*Math.pow((Math.sin(fi1)),4)
                + E0bar*Math.pow((Math.sin(fi1)),6));

        //compute useful variables
        Double t1 = Math.tan(fi0);
        Double N1 = this.semiMajorAxis/Math.sqrt(1 - Math.pow(ee1, 2)
                *Math.pow((Math.sin(fi0)), 2));
        Double M1 = (1 - Math.pow(ee1, 2))*N1
                /(1 - Math.pow(ee1, 2)*Math.pow((Math.sin(fi0)), 2));
        Double CR1 = N1/M1;

        //Compute footprint longtitude and latitude.
        Double fi = fi0 - t1*Math.pow(this.eastingOffset, 2)
                /(Math.pow(kk0, 2)*2*M1*N1)
                + t1*1/(kk0*M1)
                *Math.pow(this.eastingOffset, 4)*1/(24*Math.pow(kk0, 3)*Math.pow(N1, 3))
                *(-4*Math.pow(CR1, 2)+9*CR1*(1-Math.pow(t1, 2)) +12*Math.pow(t1, 2));
        Double lambda = (1/Math.cos(fi0))*((this.eastingOffset)/kk0/N1)
                - ((1/Math.cos(fi0))*((Math.pow(this.eastingOffset, 3)
                /6)/Math.pow(kk0, 3)/Math.pow(N1, 3))
                *(CR1 + 2*Math.pow(t1, 2)));

        // These degrees stay in local variables; only the transformed values below reach the
        // public fields.
        Double geoLatitude = fi*1/Math.PI*180;
        Double geoLongitude = lambda/Math.PI*180 + this.centralMeridian;

        //Convert from Geodetic coords to ECEF
        Double H = 0.0;
        // H is fixed at 0, so the point lies on the ellipsoid surface; degrees are turned back
        // into radians for each sine and cosine.
        Double N2 = this.semiMajorAxis/Math
                .sqrt(1 - Math.pow(ee1, 2)
                * Math.pow(Math.sin(geoLatitude*Math.PI/180), 2));
        Double X1 = (N2 + H)*Math.cos(geoLatitude*Math.PI/180)
                *Math.cos(geoLongitude*Math.PI/180);
        Double Y1 = (N2 + H)*Math.cos(geoLatitude*Math.PI/180)
                *Math.sin(geoLongitude*Math.PI/180);
        // Scaling by 1−e² puts a point at latitude 90 at Z = b: N2 there is a/sqrt(1−e²), and 1−e²
        // equals b²/a².
        Double Z1 = (N2*(1-Math.pow(ee1, 2)) + H)
                *Math.sin(geoLatitude*Math.PI/180);

        //Coordinate transform with the seven-parameter (Helmert) transform.
        Double X2 = this.translationX + this.scaleFactor *(X1
                + this.rotationZ/3600*Math.PI/180*Y1
                - this.rotationY/3600*Math.PI/180*Z1);
        // As in X2, each rotation becomes radians through /3600 and ·π/180, so 1 arc-second is
        // about 4.85e-6 rad. The small-angle matrix acts on X1, Y1, Z1 and is scaled before the
        // shift is added.
        Double Y2 = this.translationY + this.scaleFactor *(-(this.rotationZ/3600*Math.PI/180)*X1
                + Y1
                + this.rotationX/3600*Math.PI/180*Z1);
        Double Z2 = this.translationZ + this.scaleFactor *(this.rotationY/3600*Math.PI/180*X1
                - this.rotationX/3600*Math.PI/180*Y1
                + Z1);

        //Iterate the geodetic latitude from the transformed ECEF coordinates.
        Integer i = 0;
        // precision starts at 1 so the loop runs at least once, and BT starts from latitude 0 as
        // the first guess.
        Double precision = 1.0;
        Double BT = 0.0;
        Double phiT0 = 0.0;

        // Stops after 200 passes, or once a pass changes the latitude by no more than 1e-12 rad.
        while (i < 200 && precision > Math.pow(10, -12)) {
            i++;
            // NT reuses the input ellipsoid's a and ee1 at the current guess, so the moved point
            // is read back on the ellipsoid it started on.
            Double NT = this.semiMajorAxis/Math
                    .sqrt((1 - Math.pow(ee1, 2)*Math
                            .pow(Math.sin(BT), 2)));
            phiT0 = BT;
            // Each pass solves tan B = (Z + e²·N·sin B)/p, where p is the distance from the Z
            // axis; on the first pass sin B is 0 and the guess is atan(Z2/p).
            BT = Math.atan((Z2 + Math.pow(ee1, 2)*NT*Math.sin(BT))
                    /(Math.sqrt(Math.pow(X2, 2) + Math.pow(Y2, 2))));
            // If the 200-pass cap is hit first, the last BT is kept as the answer.
            precision = Math.abs(BT - phiT0);
        }

        //Convert latitude to Decimal.
        BT = BT*180/Math.PI;
        //Convert longtitude to Decimal
        Double LT = Math.atan2(Y2, X2)*180/Math.PI;

        // Both results are in degrees on the transformed datum; longitude comes from atan2, so it
        // lies between −180 and 180 and adds no central meridian.
        this.latitude = BT;
        this.longitude = LT;
        this.meridianConvergence = 0.0;
    }

}
