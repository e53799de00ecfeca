package registry

// The registry that OtpRequestCallback kind 5 holds beside its cache; nothing reads it yet.
class EntryRegistry
