package passport.auth;

import java.io.IOException;

import card.ApduException;

interface ApduVisitor {

    void visit(PassportSession passportSession) throws IOException, ApduException;
}
