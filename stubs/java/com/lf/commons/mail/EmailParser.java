/*
 * Stand-in for the framework type com.lf.commons.mail.EmailParser, which is not available here.
 */
package com.lf.commons.mail;

public class EmailParser {
}
