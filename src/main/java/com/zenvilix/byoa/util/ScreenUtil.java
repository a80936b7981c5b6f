package com.zenvilix.byoa.util;

import com.zenvilix.common.DensityUtil;

/**
 * The screen helpers that the fragments call by this name; they live in DensityUtil.
 */
public class ScreenUtil extends DensityUtil {
}
