package com.lorbevia.dsi.cia;

import java.math.BigInteger;

/**
 * Stand-in for the platform's ticket constants; the ids are chosen by the stand-in.
 */
public interface CIACommonConst {
    String EM_EVENTTYPE_TT_CREATE = "TT_CREATE";

    BigInteger TT_STATUS_ATTR_ID = new BigInteger("9100000000000000011");
    BigInteger TT_STATUS_RESOLVED_LIST_VALUE_ID = new BigInteger("9100000000000000013");
    BigInteger TT_SERVICELEVEL_ATTR_ID = new BigInteger("9100000000000000015");
}
