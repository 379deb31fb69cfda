/*
 * Merges two statuses: 0 in either gives 0, 1 or 2 with a second 1 gives 1, otherwise the first;
 * for example, (2, 2) gives 2.
 */
package core.result;

public abstract class StatusCombiner {

    public static int combineStatus(int status1, int status2) {
        if (status1 == 0 || status2 == 0) {
            return 0;
        }
        if ((status1 == 1 || status1 == 2) && status2 == 1) {
            return 1;
        }
        return status1;
    }
}
