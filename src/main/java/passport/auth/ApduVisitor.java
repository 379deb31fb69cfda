package passport.auth;

import java.io.IOException;

import net.sf.scuba.smartcards.CardServiceException;

interface ApduVisitor {

    void visit(PassportSession passportSession) throws IOException, CardServiceException;
}
