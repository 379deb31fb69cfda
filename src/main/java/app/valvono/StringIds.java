package app.valvono;

/**
 * Never instantiated; it only holds shared static int values that other code reads by name.
 */
public abstract class StringIds {
    /**
     * These fields are not final, so they are not compile-time constants: they cannot be used as
     * switch case labels, and reassigning one changes it for every reader. The values rise in
     * order but skip some numbers, so a value cannot be derived from its neighbour.
     */
    public static int
            stringResA = 2131953392,
            textResA = 2131953520,
            textResB = 2131953521,
            textResC = 2131953522,
            textResD = 2131953523,
            textResE = 2131953524,
            textResF = 2131953525,
            textResG = 2131953526,
            textResH = 2131953527,
            textResI = 2131953528,
            textResJ = 2131953529,
            textResK = 2131953533,
            textResL = 2131953535,
            textResM = 2131953536,
            textResN = 2131953537,
            textResO = 2131953538,
            textResP = 2131953539,
            textResQ = 2131953540,
            textResR = 2131953541,
            textResS = 2131953542,
            textResT = 2131953543,
            textResU = 2131953546,
            textResV = 2131953547,
            textResW = 2131953557,
            textResX = 2131953558,
            textResY = 2131953559,
            textResZ = 2131953560,
            stringResB = 2131953563,
            stringResC = 2131953564,
            stringResD = 2131953565,
            stringResE = 2131953566,
            stringResF = 2131953568,
            stringResG = 2131953569,
            stringResH = 2131953570,
            stringResI = 2131953571,
            stringResJ = 2131953572,
            stringResK = 2131953573,
            stringResL = 2131953574,
            stringResM = 2131953575,
            stringResN = 2131953576,
            stringResO = 2131953577,
            stringResP = 2131953578,
            stringResQ = 2131953579,
            stringResR = 2131953580,
            stringResS = 2131953581,
            stringResT = 2131953582,
            stringResU = 2131953583,
            stringResV = 2131953584,
            stringResW = 2131953585,
            stringResX = 2131954020;
}
