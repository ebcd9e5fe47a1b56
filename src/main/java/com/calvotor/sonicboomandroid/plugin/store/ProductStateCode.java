/*
 * Fetch states of a registered product, cycling None, Fetching, Done.
 */
package com.calvotor.sonicboomandroid.plugin.store;

public enum ProductStateCode{
    None,
    Fetching,
    Done,
    Error,
    ErrorNA,
    DoneRefreshing,
}
