// Placeholder so that the stand-in module always has a class; the stand-ins themselves sit in their SDK's packages.
internal object StubsInfo
