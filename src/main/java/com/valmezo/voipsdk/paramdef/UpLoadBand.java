package com.valmezo.voipsdk.paramdef;

/**
 * Upload bandwidth measured by the engine (out-parameter of ForceDetectUpLoad).
 */
public class UpLoadBand {
}
