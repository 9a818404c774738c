/*
 * Inverts a transverse Mercator projection, turning a northing and a false-easting-shifted easting
 * into geodetic latitude and longitude in degrees. All the work happens in the constructor, which
 * leaves the answers in the public latitude and longitude fields. It first turns the northing into
 * a footprint latitude with a series in the eccentricity. It then corrects that latitude and
 * builds the longitude difference from powers of the easting offset, using curvature radii taken
 * at the footprint.
 */
package unnamed;

public class GaussKrugerInverse {
    public Double northing;
    public Double eastingOffset;
    public Double longitude;
    public Double latitude;
    public Double semiMajorAxis;
    public Double semiMinorAxis;
    public Double centralMeridian;

    /**
     * northing is the distance along the meridian in metres, easting still carries the
     * 500000 false easting, and centralMeridian is in degrees.
     */
    public GaussKrugerInverse(Double northing, Double easting, Double centralMeridian) {
        this.northing = northing;
        // 500000m false easting construct.
        this.eastingOffset = easting - 500000;
        // Both axes are fixed, so every instance uses the same ellipsoid; ee1 below is its first
        // eccentricity, sqrt((a²−b²)/a²).
        this.semiMajorAxis = 6378245.0;
        this.semiMinorAxis = 6356863.0;
        this.centralMeridian = centralMeridian;

        //Compute constants.
        Double ee1 = Math.sqrt((Math.pow(semiMajorAxis, 2) - Math.pow(semiMinorAxis, 2))
                /Math.pow(semiMajorAxis, 2));
        // A central scale of 1 makes every kk0 factor below leave values unchanged.
        Double kk0 = 1.0;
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
        // With northing 0, fi1 and sin(2·fi1) are 0, so fi0, t1 and the final latitude all come
        // out 0.
        Double fi0 = fi1 + Math.sin(2*fi1)*(B0bar + C0bar*Math.pow((Math.sin(fi1)),2)
                + D0bar*Math.pow((Math.sin(fi1)),4)
                + E0bar*Math.pow((Math.sin(fi1)),6));

        //compute useful variables
        Double t1 = Math.tan(fi0);
        // N1 and M1 are the prime vertical and meridian radii of curvature at fi0, and CR1 is
        // their ratio.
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
        // An easting of exactly 500000 makes the offset 0, so lambda is 0, fi equals fi0 and the
        // longitude is centralMeridian itself.
        Double lambda = (1/Math.cos(fi0))*((this.eastingOffset)/kk0/N1)
                - ((1/Math.cos(fi0))*((Math.pow(this.eastingOffset, 3)
                /6)/Math.pow(kk0, 3)/Math.pow(N1, 3))
                *(CR1 + 2*Math.pow(t1, 2)));

        this.latitude = fi*1/Math.PI*180;
        this.longitude = lambda/Math.PI*180 + this.centralMeridian;
    }
}
