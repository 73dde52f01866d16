package dorrerix.log

import app.uploadsdk.UploadListener

/** Hears a log upload; every callback does nothing unless overridden. */
internal typealias UploadCallback = UploadListener
