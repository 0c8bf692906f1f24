/*
 * Stand-in for the framework type com.lf.commons.deploy.PurchaseDialogs, which is not available here.
 */
package com.lf.commons.deploy;

public class PurchaseDialogs {
}
