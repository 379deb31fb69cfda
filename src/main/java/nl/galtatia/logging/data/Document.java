/*
 * Holds a chip's files for logging in one bean with Lombok accessors, equals, hashCode and
 * toString. The ICAO data groups and EF.COM use the app.passport.icao types, and the licence files
 * use the mrtd.dg types.
 */
package nl.galtatia.logging.data;

import app.passport.icao.DataGroup1;
import app.passport.icao.DataGroup11;
import app.passport.icao.DataGroup12;
import app.passport.icao.DataGroup14;
import app.passport.icao.DataGroup15;
import app.passport.icao.DataGroup2;
import app.passport.icao.DataGroup7;
import app.passport.icao.EfComFile;
import java.io.Serializable;
import lombok.Data;
import mrtd.dg.Dg11Details;
import mrtd.dg.Dg12Details;
import mrtd.dg.Dg1Details;
import mrtd.dg.Dg5Details;
import mrtd.dg.EfComData;

/**
 * The chip's files as logged: ICAO data groups, EF.COM and EF.SOD, and a driving licence's files.
 */
@Data
public class Document implements Serializable {

    /**
     * Kept fixed, so that serialized documents keep reading as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private DataGroup1 dg1;
    private DataGroup2 dg2;
    private DataGroup7 dg7;
    private DataGroup11 dg11;
    private DataGroup12 dg12;
    private DataGroup14 dg14;
    private DataGroup15 dg15;
    private EfComFile com;
    private SodFile sod;
    /**
     * Serializing a Document needs the class of every non-null field to be Serializable as well.
     */
    private Dg1Details edlDg1;
    private Dg5Details edlDg5;
    private Dg11Details edlDg11;
    private Dg12Details edlDg12;
    private EfComData edlCom;
}
