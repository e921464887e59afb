/* Stand-in for the MSA device-id SDK's native library libmsaoaidsec.so: it only has to load. */
