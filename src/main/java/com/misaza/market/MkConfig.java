package com.misaza.market;

/**
 * The public name of the SDK's config.
 */
public class MkConfig extends com.syvinor.market.MkConfig {
}
