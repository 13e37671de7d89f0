package com.unity3d.coherence;

/**
 * Callbacks from the engine into Java, handed to the engine when it is created.
 */
interface EngineCallbacks {

}
