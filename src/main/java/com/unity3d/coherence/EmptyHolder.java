/*
 * Declares no members; it has only the implicit default constructor.
 */
package com.unity3d.coherence;

public final class EmptyHolder {

}
