/*
 * Holds the status, type code and diagnosis code shared by every element kind of a page check,
 * read from the JSON keys "ElementResult", "ElementType" and "ElementDiagnose". Subclasses call
 * fromJson first and copy these three fields into their own instance before reading their extra
 * keys. typeText and diagnoseText turn the two codes into localized strings from StringResIds
 * through an Android Context. Without a context they fall back to the bare number, and codes with
 * no case get a prefixed number.
 */
package app.result;

import android.content.Context;

import com.ralnevio.documentreader.api.StringResIds;

import org.json.JSONObject;

/**
 * Base type stored in PageResult.elements; its result field is the value PageResult.combinedResult
 * folds.
 */
public class ElementBase {
    /**
     * Defaults to 2, the same value fromJson uses when "ElementResult" is absent and the starting
     * value of the page and document combination loops.
     */
    public int result = 2;
    /**
     * Stays 0 on a directly constructed instance but becomes -1 through fromJson when
     * "ElementType" is missing; both values have their own case in typeText.
     */
    public int type;
    /**
     * Is 0 when absent from the JSON, which diagnoseText maps to its own resource rather than to
     * the fallback.
     */
    public int diagnose;

    public ElementBase(){

    }

    /**
     * Returns null only for a null argument; fields are read with optInt, so missing keys or
     * non-numeric values yield the defaults instead of throwing.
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
     * Looks up the text for type through a switch on the exact code; without a context it returns
     * the number itself, e.g. "7" for type 7.
     */
    public String typeText(Context context) {
        if(context==null) return String.valueOf(type);
        switch (type) {
            // Code -1 is what fromJson stores when the JSON has no "ElementType".
            case -1:
                return context.getString(StringResIds.stringResVd);
            case 0:
                return context.getString(StringResIds.stringResI4);
            case 1:
                return context.getString(StringResIds.stringResBb);
            case 2:
                return context.getString(StringResIds.stringResjf);
            case 3:
                return context.getString(StringResIds.stringResdd);
            case 4:
                return context.getString(StringResIds.stringResmb);
            case 5:
                return context.getString(StringResIds.stringResdc);
            case 6:
                return context.getString(StringResIds.stringResgc);
            case 7:
                return context.getString(StringResIds.stringResfc);
            case 8:
                return context.getString(StringResIds.stringResec);
            case 9:
                return context.getString(StringResIds.stringResHe);
            case 10:
                return context.getString(StringResIds.stringResIe);
            case 11:
                return context.getString(StringResIds.stringResJe);
            case 12:
                return context.getString(StringResIds.stringResGe);
            case 13:
                return context.getString(StringResIds.stringResnf);
            case 14:
                return context.getString(StringResIds.stringResFf);
            case 15:
                return context.getString(StringResIds.stringResGf);
            // Code 16 has no case and falls to the default branch.
            case 17:
                return context.getString(StringResIds.stringResy4);
            case 18:
                return context.getString(StringResIds.stringResFe);
            case 19:
                return context.getString(StringResIds.stringResEf);
            case 20:
                return context.getString(StringResIds.stringResQf);
            // Codes 21 and 22 both resolve to the same resource, so their text cannot be told
            // apart.
            case 21:
                return context.getString(StringResIds.stringResTb);
            case 22:
                return context.getString(StringResIds.stringResTb);
            // Code 23 returns the same resource the default branch uses as its prefix, so 23 shows
            // that text alone while unlisted codes add their number.
            case 23:
                return context.getString(StringResIds.stringResUa);
            // Code 24 has no case and falls to the default branch.
            case 25:
                return context.getString(StringResIds.stringReshf);
            case 26:
                return context.getString(StringResIds.stringResmf);
            case 27:
                return context.getString(StringResIds.stringResif);
            case 28:
                return context.getString(StringResIds.stringReshe);
            case 29:
                return context.getString(StringResIds.stringResDf);
            case 30:
                return context.getString(StringResIds.stringResCf);
            case 31:
                return context.getString(StringResIds.stringResBf);
            case 32:
                return context.getString(StringResIds.stringResAf);
            case 33:
                return context.getString(StringResIds.stringReswd);
            case 34:
                return context.getString(StringResIds.stringResJb);
            case 35:
                return context.getString(StringResIds.stringResHc);
            case 36:
                return context.getString(StringResIds.stringReskb);
            // Code 37 has no case and falls to the default branch.
            case 38:
                return context.getString(StringResIds.stringResjb);
            case 39:
                return context.getString(StringResIds.stringResad);
            case 40:
                return context.getString(StringResIds.stringResXc);
            case 41:
                return context.getString(StringResIds.stringResZc);
            case 42:
                return context.getString(StringResIds.stringResA4);
            case 43:
                return context.getString(StringResIds.stringResIc);
            case 44:
                return context.getString(StringResIds.stringResYc);
            case 45:
                return context.getString(StringResIds.stringResWc);
            // Any other code, including anything above 45, gives the stringResUa text, a space and
            // the number, e.g. type 16 gives that text followed by " 16"; %d uses the default
            // locale.
            default:
                return String.format("%s %d", context.getString(StringResIds.stringResUa), type);
        }
    }

    /**
     * Works like typeText for diagnose, over codes grouped in runs such as 0-5, 110-122 and
     * 180-187; every code between the runs falls to the default branch.
     */
    public String diagnoseText(Context context) {
        // Without a context only the number is returned, so a missing diagnosis shows as "0".
        if(context==null){
            return String.valueOf(diagnose);
        }
        switch (this.diagnose) {
            case 0:
                return context.getString(StringResIds.stringResl3);
            case 1:
                return context.getString(StringResIds.stringResy2);
            case 2:
                return context.getString(StringResIds.stringResY1);
            case 3:
                return context.getString(StringResIds.stringResV1);
            case 4:
                return context.getString(StringResIds.stringResu1);
            case 5:
                return context.getString(StringResIds.stringResk3);
            // Code 6 has no case and falls to the default branch.
            case 7:
                return context.getString(StringResIds.stringResm2);
            case 8:
                return context.getString(StringResIds.stringResJ2);
            // Code 9 has no case and falls to the default branch.
            case 10:
                return context.getString(StringResIds.stringResW1);
            case 11:
                return context.getString(StringResIds.stringResX2);
            case 12:
                return context.getString(StringResIds.stringResc2);
            case 13:
                return context.getString(StringResIds.stringResV2);
            case 14:
                return context.getString(StringResIds.stringResD1);
            case 15:
                return context.getString(StringResIds.stringResX1);
            // Codes 16 to 19 have no case and fall to the default branch.
            case 20:
                return context.getString(StringResIds.stringResf3);
            case 21:
                return context.getString(StringResIds.stringResw1);
            case 22:
                return context.getString(StringResIds.stringResG1);
            case 23:
                return context.getString(StringResIds.stringResd2);
            case 24:
                return context.getString(StringResIds.stringResT1);
            case 25:
                return context.getString(StringResIds.stringResk1);
            case 26:
                return context.getString(StringResIds.stringResU1);
            case 27:
                return context.getString(StringResIds.stringResz2);
            case 28:
                return context.getString(StringResIds.stringRese3);
            // Code 29 has no case and falls to the default branch.
            case 30:
                return context.getString(StringResIds.stringResz1);
            case 31:
                return context.getString(StringResIds.stringResd3);
            // Code 32 has no case and falls to the default branch.
            case 33:
                return context.getString(StringResIds.stringResW2);
            case 34:
                return context.getString(StringResIds.stringResc3);
            // Codes 35 to 39 have no case and fall to the default branch.
            case 40:
                return context.getString(StringResIds.stringResZ1);
            case 41:
                return context.getString(StringResIds.stringResm3);
            case 42:
                return context.getString(StringResIds.stringRess1);
            case 43:
                return context.getString(StringResIds.stringRest1);
            case 44:
                return context.getString(StringResIds.stringResL2);
            // Codes 45 to 49 have no case and fall to the default branch.
            case 50:
                return context.getString(StringResIds.stringResi3);
            case 51:
                return context.getString(StringResIds.stringResy1);
            case 52:
                return context.getString(StringResIds.stringResj3);
            case 53:
                return context.getString(StringResIds.stringResh3);
            case 54:
                return context.getString(StringResIds.stringResg3);
            case 55:
                return context.getString(StringResIds.stringResx1);
            // Codes 56 to 59 have no case and fall to the default branch.
            case 60:
                return context.getString(StringResIds.stringResl1);
            // Codes 61 to 64 have no case and fall to the default branch.
            case 65:
                return context.getString(StringResIds.stringResv1);
            // Codes 66 to 79 have no case and fall to the default branch.
            case 80:
                return context.getString(StringResIds.stringResB1);
            case 81:
                return context.getString(StringResIds.stringResA1);
            case 82:
                return context.getString(StringResIds.stringResC1);
            // Codes 83 to 89 have no case and fall to the default branch.
            case 90:
                return context.getString(StringResIds.stringResv2);
            case 91:
                return context.getString(StringResIds.stringResw2);
            case 92:
                return context.getString(StringResIds.stringResu2);
            case 93:
                return context.getString(StringResIds.stringResr2);
            case 94:
                return context.getString(StringResIds.stringRest2);
            case 95:
                return context.getString(StringResIds.stringResx2);
            case 96:
                return context.getString(StringResIds.stringRess2);
            // Codes 97 to 99 have no case and fall to the default branch.
            case 100:
                return context.getString(StringResIds.stringResO1);
            case 101:
                return context.getString(StringResIds.stringResS1);
            case 102:
                return context.getString(StringResIds.stringResP1);
            case 103:
                return context.getString(StringResIds.stringResQ1);
            case 104:
                return context.getString(StringResIds.stringResR1);
            // Codes 105 to 109 have no case and fall to the default branch.
            case 110:
                return context.getString(StringResIds.stringResD2);
            case 111:
                return context.getString(StringResIds.stringResH2);
            case 112:
                return context.getString(StringResIds.stringResA2);
            case 113:
                return context.getString(StringResIds.stringResC2);
            case 114:
                return context.getString(StringResIds.stringResF2);
            case 115:
                return context.getString(StringResIds.stringResK2);
            case 116:
                return context.getString(StringResIds.stringResE2);
            case 117:
                return context.getString(StringResIds.stringResI2);
            case 118:
                return context.getString(StringResIds.stringResG2);
            case 119:
                return context.getString(StringResIds.stringResB2);
            case 120:
                return context.getString(StringResIds.stringResN2);
            case 121:
                return context.getString(StringResIds.stringResM2);
            case 122:
                return context.getString(StringResIds.stringResr1);
            // Codes 123 to 129 have no case and fall to the default branch.
            case 130:
                return context.getString(StringResIds.stringResY2);
            case 131:
                return context.getString(StringResIds.stringResZ2);
            case 132:
                return context.getString(StringResIds.stringResa3);
            case 133:
                return context.getString(StringResIds.stringResb3);
            // Codes 134 to 139 have no case and fall to the default branch.
            case 140:
                return context.getString(StringResIds.stringResn1);
            case 141:
                return context.getString(StringResIds.stringResm1);
            case 142:
                return context.getString(StringResIds.stringReso1);
            case 143:
                return context.getString(StringResIds.stringResn2);
            case 144:
                return context.getString(StringResIds.stringResH1);
            // Codes 145 to 149 have no case and fall to the default branch.
            case 150:
                return context.getString(StringResIds.stringResT2);
            case 151:
                return context.getString(StringResIds.stringResR2);
            case 152:
                return context.getString(StringResIds.stringResU2);
            case 153:
                return context.getString(StringResIds.stringResS2);
            case 154:
                return context.getString(StringResIds.stringResO2);
            case 155:
                return context.getString(StringResIds.stringResQ2);
            case 156:
                return context.getString(StringResIds.stringResP2);
            // Codes 157 to 159 have no case and fall to the default branch.
            case 160:
                return context.getString(StringResIds.stringRese2);
            case 161:
                return context.getString(StringResIds.stringResf2);
            // Codes 162 to 169 have no case and fall to the default branch.
            case 170:
                return context.getString(StringResIds.stringResE1);
            // Codes 171 to 179 have no case and fall to the default branch.
            case 180:
                return context.getString(StringResIds.stringResM1);
            case 181:
                return context.getString(StringResIds.stringResK1);
            case 182:
                return context.getString(StringResIds.stringResL1);
            case 183:
                return context.getString(StringResIds.stringResJ1);
            case 184:
                return context.getString(StringResIds.stringResj1);
            case 185:
                return context.getString(StringResIds.stringResI1);
            case 186:
                return context.getString(StringResIds.stringResF1);
            case 187:
                return context.getString(StringResIds.stringResN1);
            // Codes 188 and 189 have no case and fall to the default branch.
            case 190:
                return context.getString(StringResIds.stringResb2);
            // Codes 191 to 199 have no case and fall to the default branch.
            case 200:
                return context.getString(StringResIds.stringResl2);
            case 201:
                return context.getString(StringResIds.stringResg2);
            case 202:
                return context.getString(StringResIds.stringResk2);
            case 203:
                return context.getString(StringResIds.stringResj2);
            case 204:
                return context.getString(StringResIds.stringResi2);
            case 205:
                return context.getString(StringResIds.stringResh2);
            // Codes 206 to 219 have no case and fall to the default branch.
            case 220:
                return context.getString(StringResIds.stringResq2);
            case 221:
                return context.getString(StringResIds.stringResp2);
            case 222:
                return context.getString(StringResIds.stringReso2);
            // Codes 223 to 229 have no case and fall to the default branch.
            case 230:
                return context.getString(StringResIds.stringResa2);
            // Codes 231 to 239 have no case and fall to the default branch.
            case 240:
                return context.getString(StringResIds.stringResp1);
            case 241:
                return context.getString(StringResIds.stringResq1);
            // Unlisted codes, including anything past 241 and negative values, give the
            // stringResUa text, a space and the number; e.g. diagnose 6 becomes that text followed
            // by " 6".
            default:
                return String.format("%s %d",context.getString(StringResIds.stringResUa), diagnose);
        }
    }
}
