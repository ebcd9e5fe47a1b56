package com.calvotor.googleplugin;

public final class R {    
    private R() {}    
}
