/*
 * Declares an empty final class with no fields or methods.
 */
package com.midatix.filechooser;

public final class ResourceTypes {


}
