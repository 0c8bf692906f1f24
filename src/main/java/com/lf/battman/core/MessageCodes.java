/*
 * Declares the default English texts for the application's numbered BATTMAN message keys, attached
 * through a @Translations annotation on the constructor. The class holds no fields or methods; its
 * only content is the annotation's key/text pairs. Texts use %name% placeholders such as %value%,
 * %option%, %file%, %dir%, %time%, %caller% and %message%, which the code formatting a message has
 * to fill in. Unlike CoreConstants, the constructor is public and places no design-time
 * restriction on creating an instance.
 */
package com.lf.battman.core;

import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;

public class MessageCodes {

    /**
     * The 47 keys run without gaps from BATTMAN-0000 to BATTMAN-0046, each zero-padded to four
     * digits, so a new entry continues with BATTMAN-0047. Several keys share identical text: 0026,
     * 0029 and 0030; 0027 and 0028; 0032 through 0036; 0037 and 0039; 0040 and 0041. A key
     * therefore cannot be recovered from its text, and each one has to be kept even when its
     * wording matches another. Placeholder names inside a text must match the names the message's
     * caller supplies, or the placeholder stays unfilled.
     */
    @Translations(entries = {
            @I18nEntryAnnotation(key = "BATTMAN-0000", text = "Unknown message identifier"),
            @I18nEntryAnnotation(key = "BATTMAN-0001", text = "Unknown argument %value% ignored"),
            @I18nEntryAnnotation(key = "BATTMAN-0002", text = "Illegal value %value% for option %option% ignored"),
            @I18nEntryAnnotation(key = "BATTMAN-0003", text = "Unknown option %option%=%value% ignored"),
            @I18nEntryAnnotation(key = "BATTMAN-0004", text = "Unknown option %option% ignored"),
            @I18nEntryAnnotation(key = "BATTMAN-0005", text = "Core resource path could not be found"),
            @I18nEntryAnnotation(key = "BATTMAN-0006", text = "Internationalization path could not be found"),
            @I18nEntryAnnotation(key = "BATTMAN-0007", text = "Message codes not available"),
            @I18nEntryAnnotation(key = "BATTMAN-0008", text = "Build properties not available"),
            @I18nEntryAnnotation(key = "BATTMAN-0009", text = "Configuration directory %dir% cannot be used"),
            @I18nEntryAnnotation(key = "BATTMAN-0010", text = "Default runtime configuration %file% could not be loaded"),
            @I18nEntryAnnotation(key = "BATTMAN-0011", text = "Local runtime configuration %file% could not be loaded (first start?)"),
            @I18nEntryAnnotation(key = "BATTMAN-0012", text = "Internationalized texts %file% could not be loaded"),
            @I18nEntryAnnotation(key = "BATTMAN-0013", text = "Root resource path could not be found"),
            @I18nEntryAnnotation(key = "BATTMAN-0014", text = "License directory %dir% cannot be used"),
            @I18nEntryAnnotation(key = "BATTMAN-0015", text = "Valid license key could not be found"),
            @I18nEntryAnnotation(key = "BATTMAN-0016", text = "Evaluating command lines parameters..."),
            @I18nEntryAnnotation(key = "BATTMAN-0017", text = "Activating look & feel..."),
            @I18nEntryAnnotation(key = "BATTMAN-0018", text = "Configuring cryptographic engine..."),
            @I18nEntryAnnotation(key = "BATTMAN-0019", text = "Finished initialization, program is started..."),
            @I18nEntryAnnotation(key = "BATTMAN-0020", text = "Internationalized release notes %file% could not be loaded"),
            @I18nEntryAnnotation(key = "BATTMAN-0021", text = "SQL statements file %file% could not be loaded"),
            @I18nEntryAnnotation(key = "BATTMAN-0022", text = "Owner frame or dialog could not be detected"),
            @I18nEntryAnnotation(key = "BATTMAN-0023", text = "AWT event dispatching took %time% millisecond(s)"),
            @I18nEntryAnnotation(key = "BATTMAN-0024", text = "Application has not been terminated properly"),
            @I18nEntryAnnotation(key = "BATTMAN-0025", text = "Internationalized license agreement %file% could not be loaded"),
            @I18nEntryAnnotation(key = "BATTMAN-0026", text = "Error while fetching users called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0027", text = "Error while fetching service config called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0028", text = "Error while fetching service config called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0029", text = "Error while fetching users called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0030", text = "Error while fetching users called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0031", text = "Error while fetching batteries called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0032", text = "Error while fetching user batteries called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0033", text = "Error while fetching user batteries called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0034", text = "Error while fetching user batteries called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0035", text = "Error while fetching user batteries called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0036", text = "Error while fetching user batteries called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0037", text = "Error while fetching devices called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0038", text = "Error while fetching devices types called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0039", text = "Error while fetching devices called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0040", text = "Error while fetching lifecycle data called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0041", text = "Error while fetching lifecycle data called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0042", text = "Error while fetching locations called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0043", text = "Error while fetching measurements called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0044", text = "Error while fetching first measurements called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0045", text = "Error while fetching last measurements called by %caller% (%message%)"),
            @I18nEntryAnnotation(key = "BATTMAN-0046", text = "Error while fetching organizations called by %caller% (%message%)")
    })
    public MessageCodes() {}

}
