package metrics

/** Reports histograms; callers only hand it around. */
interface HistogramReporter
