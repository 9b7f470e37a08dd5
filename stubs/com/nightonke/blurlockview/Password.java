// Stand-in for the lock view library, which no registry serves: the kinds of pad. The app
// only asks for the number pad.
package com.nightonke.blurlockview;

public enum Password {
    NUMBER
}
