/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package com.midatix.drawing;

final class Placeholder {}
