/*
 * Holds the permission name passed to MpUtils to enable payment broadcasts.
 */
package org.cocos2dx.blueseyefighters;

public final class Manifest {

    public static final class permission {
        public static final String PAYMENT_BROADCAST_PERMISSION = "org.cocos2dx.StarWarsES.PAYMENT_BROADCAST_PERMISSION";
    }
}
