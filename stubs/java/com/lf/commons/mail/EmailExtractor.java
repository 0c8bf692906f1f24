/*
 * Stand-in for the framework type com.lf.commons.mail.EmailExtractor, which is not available here.
 */
package com.lf.commons.mail;

public class EmailExtractor {
}
