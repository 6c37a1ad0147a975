/*
 * Empty final class with no fields or methods; it cannot be subclassed.
 */
package com.ixrerix.familydoctor.doc.bean;

public final class Meta {
}
