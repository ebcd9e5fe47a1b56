/*
 * States of a product-info request; callers receive ordinals, so order matters.
 */
package com.calvotor.sharedplugin.store;

public enum ProductStateCode
{
    None,
    Fetching,
    Done,
    Error,
    ErrorNA,
    DoneRefreshing,
}
