package com.norridex.cumulus.prefs;
