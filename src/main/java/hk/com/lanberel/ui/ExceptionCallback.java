package hk.com.lanberel.ui;

import b.a.a.a.a_2;

/**
 * The activity passed in is ignored; only the exception's localized message is used.
 */
class ExceptionCallback implements b.k.a.a.a.c.a_2.d_2 {
    ExceptionCallback(ExtendedActivity eextendedActivity){

    }

    public void a(Throwable exception){
        a_2.a("\nException：").append(exception.getLocalizedMessage()).toString();
    }

}
