/*
 * Wraps a list of FaceImageInfo records in one Serializable value whose null-safe equality, hash
 * and string form are all derived from that single list; instances come only from the static of().
 */
package app.face;

import java.io.Serializable;
import java.util.List;

/**
 * Holds the facial image infos.
 */
public class FaceInfo implements Serializable {

    private static final long serialVersionUID = 128855L;

    private List<FaceImageInfo> faceImageInfos;

    /**
     * Stores the given list reference without copying or checking element types, so later changes
     * to the caller's list show through here.
     */
    private FaceInfo(List faceImageInfos) {
        this.faceImageInfos = faceImageInfos;
    }


    public static FaceInfo of(List faceImageInfos) {
        return new FaceInfo(faceImageInfos);
    }

    protected boolean canEqual(Object o) {
        return o instanceof FaceInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof FaceInfo)) {
            return false;
        } else {
            FaceInfo o1 = (FaceInfo) o;
            if (!o1.canEqual(this)) {
                return false;
            } else {
                List faceImageInfos = this.faceImageInfos;
                List faceImageInfos2 = o1.faceImageInfos;
                // null and an empty list differ; otherwise List.equals decides, comparing the
                // FaceImageInfo entries pairwise in order.
                if (faceImageInfos == null) {
                    if (faceImageInfos2 != null) {
                        return false;
                    }
                } else if (!faceImageInfos.equals(faceImageInfos2)) {
                    return false;
                }

                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        byte result = 1;
        List faceImageInfos = this.faceImageInfos;
        // Example: a null list gives 1 * 59 + 43 = 102.
        int result1 = result * 59 + (faceImageInfos == null ? 43 : faceImageInfos.hashCode());
        return result1;
    }

    @Override
    public String toString() {
        return "FaceInfo(faceImageInfos=" + this.faceImageInfos + ")";
    }
}
