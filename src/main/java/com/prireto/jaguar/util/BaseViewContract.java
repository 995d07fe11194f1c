package com.prireto.jaguar.util;

/**
 * What every watch screen offers its presenter; each screen's contract extends it.
 */
public interface BaseViewContract {
}
