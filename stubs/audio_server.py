#!/usr/bin/env python3
"""Stand-in for the maker's download server: the sample playlist's tracks, served on this machine.

It writes a few short real WAV files (a tone each, tagged with artist, album and title in a LIST
INFO chunk) into a folder and serves that folder over HTTP with python3's http.server, on
localhost port 8000 by default, where res/values/arrays.xml points.

    python3 stubs/audio_server.py [port]
"""
import functools
import http.server
import math
import os
import struct
import sys
import tempfile

RATE = 8000
TRACKS = {  # file name: (tone in Hz, artist, album, title)
    "goyang_pagi.wav": (440.0, "Orkes Contoh", "Sampel Koplo", "Goyang Pagi"),
    "kendang_senja.wav": (523.25, "Orkes Contoh", "Sampel Koplo", "Kendang Senja"),
    "suling_malam.wav": (659.25, "Orkes Contoh", "Sampel Koplo", "Suling Malam"),
}


def chunk(tag, data):
    if len(data) % 2:
        data += b"\0"
    return tag + struct.pack("<I", len(data)) + data


def wav(tone, artist, album, title, seconds=1.0):
    samples = b"".join(struct.pack("<h", int(12000 * math.sin(2 * math.pi * tone * i / RATE)))
                       for i in range(int(RATE * seconds)))
    fmt = struct.pack("<HHIIHH", 1, 1, RATE, RATE * 2, 2, 16)
    info = b"INFO" + b"".join(chunk(tag, text.encode() + b"\0") for tag, text in
                              ((b"IART", artist), (b"IPRD", album), (b"INAM", title)))
    body = b"WAVE" + chunk(b"fmt ", fmt) + chunk(b"LIST", info) + chunk(b"data", samples)
    return chunk(b"RIFF", body)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8000
    folder = tempfile.mkdtemp(prefix="koplo-audio-")
    for name, (tone, artist, album, title) in TRACKS.items():
        with open(os.path.join(folder, name), "wb") as f:
            f.write(wav(tone, artist, album, title))
    handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=folder)
    print("serving %s on http://localhost:%d/" % (", ".join(TRACKS), port), flush=True)
    http.server.ThreadingHTTPServer(("localhost", port), handler).serve_forever()


if __name__ == "__main__":
    main()
