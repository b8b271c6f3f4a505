package com.du.android.more;

public final class Manifest {
}
