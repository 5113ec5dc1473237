#!/bin/sh
# Starts FITS Manager in its own folder: Equinox loads the bundles in plugins/.
cd "$(dirname "$0")" || exit 1
exec java -cp "plugins/org.eclipse.osgi_3.18.600.jar:lib/*" org.eclipse.core.runtime.adaptor.EclipseStarter -configuration configuration "$@"
