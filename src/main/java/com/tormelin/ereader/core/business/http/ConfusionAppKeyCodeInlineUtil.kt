package com.tormelin.ereader.core.business.http
