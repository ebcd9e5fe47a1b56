/*
 * Gets a Drive.zzb client's Bundle through zzAo.
 */
package com.google.android.gms.drive;

import android.os.Bundle;

final class Drive$2 extends Drive.zza<Drive.zzb> {
    @Override
    protected Bundle zza(Drive.zzb client) {
        // A null client gets a new empty Bundle, not null.
        if (client == null) {
            return new Bundle();
        }
        return client.zzAo();
    }
}
