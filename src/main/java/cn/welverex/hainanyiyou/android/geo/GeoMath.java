/*
 * Projects geographic coordinates onto a plane in metres with a transverse Mercator (Gauss–Krüger)
 * series on an ellipsoid, and uses that projection to measure the straight-line distance between
 * two points. translate computes the meridian arc and the series terms in longitude difference.
 * calLength projects both points about their mean longitude and takes the Euclidean distance
 * between them.
 */
package cn.welverex.hainanyiyou.android.geo;

public class GeoMath {
	public static double Radian(double a)
    {
        // Degrees to radians, for example 180 gives PI.
        return Math.PI * (a / 180);
    }

    /**
     * B and L are latitude and longitude in degrees and CentL is the central meridian. XN is added
     * to the northing and YE to the easting, and the result is built as PointD(easting, northing).
     */
    public static PointD translate(double B, double L, double CentL, double XN, double YE)
    {
        // RA and F serve as the ellipsoid's semi-major axis in metres and its flattening; E2 = F(2
        // - F) is the first eccentricity squared.
        double RA = 6378137;
        double F = 0.0033528106647474805;
        double RC, R0, E2, E4, E6, E8, T, C, E, H, Q, RN, S, X0, W, W1, W2, W3, K1, K2, K3, K4, C2, C3, Y1, Y2;
        double ll, y, x;
        double[] CC =  new double[10];
        B = Radian(B);
        L = Radian(L);
        CentL = Radian(CentL);
        ll = L - CentL;

        E2 = F * (2 - F);
        RC = RA / (1 - F);
        R0 = RA * (1 - E2);
        E4 = E2 * E2;
        E6 = E4 * E2;
        E8 = E4 * E4;

        CC[1] = 1 + (double)3 / 4 * E2 + (double)45 / 64 * E4 + (double)175 / 256 * E6 + (double)11025 / 16384 * E8;
        CC[2] = (double)3 / 4 * E2 + 15 / (double)16 * E4 + (double)525 / 512 * E6 + (double)2205 / 2048 * E8;
        CC[3] = (double)15 / 64 * E4 + (double)105 / 256 * E6 + 2205 / (double)4096 * E8;
        CC[4] = (double)35 / 512 * E6 + (double)315 / 2048 * E8;

        // Scales the arc-length coefficients by R0, then folds in the sign and divisor of each
        // sine term.
        for (int k = 1; k < 5; k++)
        {
            CC[k] = CC[k] * R0;
        }
        CC[2] = -CC[2] / 2;
        CC[3] = CC[3] / 4;
        CC[4] = -CC[4] / 6;

        // E2 is reused as the second eccentricity squared, e^2/(1 - e^2). E becomes that value
        // times cos^2 B, and RN is the prime-vertical radius of curvature.
        E2 = 1 / (1 - E2) - 1;
        T = Math.tan(B);
        C = Math.cos(B);
        E = E2 * C * C;
        H = T * T;
        Q = 1 + E;
        RN = RC / Math.sqrt(Q);
        S = T * C;
        // CC[2]*S*C*2 equals CC[2]*sin 2B, so X0 is the meridian arc length from the equator to
        // latitude B.
        X0 = CC[1] * B + CC[2] * S * C * 2 + CC[3] * Math.sin(4 * B) + CC[4] * Math.sin(6 * B);

        W = ll * C;
        W1 = W * W;
        W2 = (Q + E) * Q / 3;
        W3 = W2 + (2 - H) * W1 / 15;
        K1 = 1 + W1 * W3;
        K2 = T * W * K1;

        K3 = 5 - H + 9 * E + 4 * E * E;
        K4 = 61 - 58 * H + H * H;
        K1 = 1 - H + E;
        K2 = 5 - 18 * H + H * H + 14 * E - 58 * E * H;

        C2 = C * C;
        C3 = C2 * C;
        Y1 = ll * ll;
        Y2 = Y1 * ll;
        x = RN * T * C2 * Y1 / 2 + X0 + RN * T * K3 * C2 * C2 * Y1 * Y1 / 24;
        x = x + RN * T * K4 * C3 * C3 * Y2 * Y2 / 720;
        y = RN * C * ll + RN * K1 * C3 * Y2 / 6 + RN * K2 * C2 * C3 * Y1 * Y2 / 120;
        x = x + XN;
        y = y + YE;
        
        return new PointD(y, x);
    }

    public static double calLength(PointD pt1, PointD pt2)
    {
        // Using the midpoint longitude as the central meridian keeps both points close to it, and
        // the shared 500000 false easting cancels out in the difference. pt.y is passed as
        // latitude and pt.x as longitude.
        double centLon = (pt1.x + pt2.x) / 2;
        PointD xy1 = translate(pt1.y, pt1.x, centLon, 0, 500000);
        PointD xy2 = translate(pt2.y, pt2.x, centLon, 0, 500000);
        return Math.sqrt((xy2.x - xy1.x) * (xy2.x - xy1.x) + (xy2.y - xy1.y) * (xy2.y - xy1.y));
    }

}
