package app.result;

import android.content.Context;

import com.ralnevio.documentreader.api.z1_2;

import org.json.JSONObject;

/**
 * Fields shared by every element kind. Each subclass parser fills its extra fields and copies
 * these three from fromJson.
 */
public class ElementBase {
    /**
     * 2 is also the value fromJson uses when "ElementResult" is missing, so a built and a parsed
     * element agree.
     */
    public int result = 2;
    public int type;
    public int diagnose;

    public ElementBase(){

    }

    /**
     * Builds a plain ElementBase, never a subclass, and returns null only for a null object.
     * "ElementType" defaults to -1, which typeText gives its own label, and "ElementDiagnose"
     * defaults to 0.
     */
    public static ElementBase fromJson(JSONObject obj) {
        if (obj != null) {
            ElementBase element = new ElementBase();
            element.result = obj.optInt("ElementResult", 2);
            element.type = obj.optInt("ElementType", -1);
            element.diagnose = obj.optInt("ElementDiagnose");

            return element;
        } else {
            return null;
        }
    }

    /**
     * Maps the element type to a localized label. Numbers with no case, such as 16, 24 or 37, fall
     * to the default branch, which prints the number after the same label as type 23. A null
     * Context gives the bare number.
     */
    public String typeText(Context context) {
        if(context==null) return String.valueOf(type);
        switch (type) {
            case -1:
                return context.getString(z1_2.Vd);
            case 0:
                return context.getString(z1_2.I4);
            case 1:
                return context.getString(z1_2.Bb);
            case 2:
                return context.getString(z1_2.jf);
            case 3:
                return context.getString(z1_2.dd);
            case 4:
                return context.getString(z1_2.mb);
            case 5:
                return context.getString(z1_2.dc);
            case 6:
                return context.getString(z1_2.gc);
            case 7:
                return context.getString(z1_2.fc);
            case 8:
                return context.getString(z1_2.ec);
            case 9:
                return context.getString(z1_2.He);
            case 10:
                return context.getString(z1_2.Ie);
            case 11:
                return context.getString(z1_2.Je);
            case 12:
                return context.getString(z1_2.Ge);
            case 13:
                return context.getString(z1_2.nf);
            case 14:
                return context.getString(z1_2.Ff);
            case 15:
                return context.getString(z1_2.Gf);
            case 17:
                return context.getString(z1_2.y4);
            case 18:
                return context.getString(z1_2.Fe);
            case 19:
                return context.getString(z1_2.Ef);
            case 20:
                return context.getString(z1_2.Qf);
            case 21:
                return context.getString(z1_2.Tb);
            // Types 21 and 22 share one label, so the text alone cannot tell them apart.
            case 22:
                return context.getString(z1_2.Tb);
            case 23:
                return context.getString(z1_2.Ua);
            case 25:
                return context.getString(z1_2.hf);
            case 26:
                return context.getString(z1_2.mf);
            case 27:
                return context.getString(z1_2.if__3);
            case 28:
                return context.getString(z1_2.he);
            case 29:
                return context.getString(z1_2.Df);
            case 30:
                return context.getString(z1_2.Cf);
            case 31:
                return context.getString(z1_2.Bf);
            case 32:
                return context.getString(z1_2.Af);
            case 33:
                return context.getString(z1_2.wd);
            case 34:
                return context.getString(z1_2.Jb);
            case 35:
                return context.getString(z1_2.Hc);
            case 36:
                return context.getString(z1_2.kb);
            case 38:
                return context.getString(z1_2.jb);
            case 39:
                return context.getString(z1_2.ad);
            case 40:
                return context.getString(z1_2.Xc);
            case 41:
                return context.getString(z1_2.Zc);
            case 42:
                return context.getString(z1_2.A4);
            case 43:
                return context.getString(z1_2.Ic);
            case 44:
                return context.getString(z1_2.Yc);
            case 45:
                return context.getString(z1_2.Wc);
            default:
                return String.format("%s %d", context.getString(z1_2.Ua), type);
        }
    }

    /**
     * Maps the diagnose code to a localized label. The codes are sparse, for example 0 to 5 then
     * 7, 8 and 10, and any code without a case prints as the type-23 label followed by the number.
     * A null Context gives the bare number, as in typeText.
     */
    public String diagnoseText(Context context) {
        if(context==null){
            return String.valueOf(diagnose);
        }
        switch (this.diagnose) {
            case 0:
                return context.getString(z1_2.l3);
            case 1:
                return context.getString(z1_2.y2);
            case 2:
                return context.getString(z1_2.Y1);
            case 3:
                return context.getString(z1_2.V1);
            case 4:
                return context.getString(z1_2.u1);
            case 5:
                return context.getString(z1_2.k3);
            case 7:
                return context.getString(z1_2.m2);
            case 8:
                return context.getString(z1_2.J2);
            case 10:
                return context.getString(z1_2.W1);
            case 11:
                return context.getString(z1_2.X2);
            case 12:
                return context.getString(z1_2.c2);
            case 13:
                return context.getString(z1_2.V2);
            case 14:
                return context.getString(z1_2.D1);
            case 15:
                return context.getString(z1_2.X1);
            case 20:
                return context.getString(z1_2.f3);
            case 21:
                return context.getString(z1_2.w1);
            case 22:
                return context.getString(z1_2.G1);
            case 23:
                return context.getString(z1_2.d2);
            case 24:
                return context.getString(z1_2.T1);
            case 25:
                return context.getString(z1_2.k1);
            case 26:
                return context.getString(z1_2.U1);
            case 27:
                return context.getString(z1_2.z2);
            case 28:
                return context.getString(z1_2.e3);
            case 30:
                return context.getString(z1_2.z1);
            case 31:
                return context.getString(z1_2.d3);
            case 33:
                return context.getString(z1_2.W2);
            case 34:
                return context.getString(z1_2.c3);
            case 40:
                return context.getString(z1_2.Z1);
            case 41:
                return context.getString(z1_2.m3);
            case 42:
                return context.getString(z1_2.s1);
            case 43:
                return context.getString(z1_2.t1);
            case 44:
                return context.getString(z1_2.L2);
            case 50:
                return context.getString(z1_2.i3);
            case 51:
                return context.getString(z1_2.y1);
            case 52:
                return context.getString(z1_2.j3);
            case 53:
                return context.getString(z1_2.h3);
            case 54:
                return context.getString(z1_2.g3);
            case 55:
                return context.getString(z1_2.x1);
            case 60:
                return context.getString(z1_2.l1);
            case 65:
                return context.getString(z1_2.v1);
            case 80:
                return context.getString(z1_2.B1);
            case 81:
                return context.getString(z1_2.A1);
            case 82:
                return context.getString(z1_2.C1);
            case 90:
                return context.getString(z1_2.v2);
            case 91:
                return context.getString(z1_2.w2);
            case 92:
                return context.getString(z1_2.u2);
            case 93:
                return context.getString(z1_2.r2);
            case 94:
                return context.getString(z1_2.t2);
            case 95:
                return context.getString(z1_2.x2);
            case 96:
                return context.getString(z1_2.s2);
            case 100:
                return context.getString(z1_2.O1);
            case 101:
                return context.getString(z1_2.S1);
            case 102:
                return context.getString(z1_2.P1);
            case 103:
                return context.getString(z1_2.Q1);
            case 104:
                return context.getString(z1_2.R1);
            case 110:
                return context.getString(z1_2.D2);
            case 111:
                return context.getString(z1_2.H2);
            case 112:
                return context.getString(z1_2.A2);
            case 113:
                return context.getString(z1_2.C2);
            case 114:
                return context.getString(z1_2.F2);
            case 115:
                return context.getString(z1_2.K2);
            case 116:
                return context.getString(z1_2.E2);
            case 117:
                return context.getString(z1_2.I2);
            case 118:
                return context.getString(z1_2.G2);
            case 119:
                return context.getString(z1_2.B2);
            case 120:
                return context.getString(z1_2.N2);
            case 121:
                return context.getString(z1_2.M2);
            case 122:
                return context.getString(z1_2.r1);
            case 130:
                return context.getString(z1_2.Y2);
            case 131:
                return context.getString(z1_2.Z2);
            case 132:
                return context.getString(z1_2.a3);
            case 133:
                return context.getString(z1_2.b3);
            case 140:
                return context.getString(z1_2.n1);
            case 141:
                return context.getString(z1_2.m1);
            case 142:
                return context.getString(z1_2.o1);
            case 143:
                return context.getString(z1_2.n2);
            case 144:
                return context.getString(z1_2.H1);
            case 150:
                return context.getString(z1_2.T2);
            case 151:
                return context.getString(z1_2.R2);
            case 152:
                return context.getString(z1_2.U2);
            case 153:
                return context.getString(z1_2.S2);
            case 154:
                return context.getString(z1_2.O2);
            case 155:
                return context.getString(z1_2.Q2);
            case 156:
                return context.getString(z1_2.P2);
            case 160:
                return context.getString(z1_2.e2);
            case 161:
                return context.getString(z1_2.f2);
            case 170:
                return context.getString(z1_2.E1);
            case 180:
                return context.getString(z1_2.M1);
            case 181:
                return context.getString(z1_2.K1);
            case 182:
                return context.getString(z1_2.L1);
            case 183:
                return context.getString(z1_2.J1);
            case 184:
                return context.getString(z1_2.j1);
            case 185:
                return context.getString(z1_2.I1);
            case 186:
                return context.getString(z1_2.F1);
            case 187:
                return context.getString(z1_2.N1);
            case 190:
                return context.getString(z1_2.b2);
            case 200:
                return context.getString(z1_2.l2);
            case 201:
                return context.getString(z1_2.g2);
            case 202:
                return context.getString(z1_2.k2);
            case 203:
                return context.getString(z1_2.j2);
            case 204:
                return context.getString(z1_2.i2);
            case 205:
                return context.getString(z1_2.h2);
            case 220:
                return context.getString(z1_2.q2);
            case 221:
                return context.getString(z1_2.p2);
            case 222:
                return context.getString(z1_2.o2);
            case 230:
                return context.getString(z1_2.a2);
            case 240:
                return context.getString(z1_2.p1);
            case 241:
                return context.getString(z1_2.q1);
            // Same fallback label as typeText's default, so unknown types and unknown diagnose
            // codes read alike.
            default:
                return String.format("%s %d",context.getString(z1_2.Ua), diagnose);
        }
    }
}
